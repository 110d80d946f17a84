package com.lanretro.starmobile.engine;

/**
 * Class that defines the version of this component.
 */
public class Version {

    /** The version sequence number. */
    public static final int SEQUENCE = 2012111301;

}
