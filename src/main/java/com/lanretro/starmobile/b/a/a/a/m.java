package com.lanretro.starmobile.b.a.a.a;

import java.util.AbstractList;

/**
 * An unmodifiable view of another {@link i}.
 */
public class m extends AbstractList<String> implements i {

    private final i list;

    public m(i list) {
        this.list = list;
    }

    @Override
    public String get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void a(b bytes) {
        throw new UnsupportedOperationException();
    }
}
