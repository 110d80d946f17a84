package com.lanretro.starmobile.engine;

import com.lanretro.starmobile.messages.CacheSnapshot;
import com.lanretro.starmobile.messages.PageFetchRequest;
import com.lanretro.starmobile.engine.dex.AllExpression;
import com.lanretro.starmobile.engine.expression.AnyExpression;
import com.lanretro.starmobile.engine.expression.Expression;
import com.lanretro.starmobile.engine.expression.NotExpression;
import com.lanretro.starmobile.engine.expression.PropertyExpression;
import com.lanretro.starmobile.engine.expression.ScanRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds DexScanResult data
 */
public class DexScanResult {
	/**
	 * Both default to false, which is what a skipped or unreadable dex reports.
	 */
	private boolean classesMatched;
	private boolean methodsMatched;

    public DexScanResult() {
    }

    DexScanResult(boolean classesMatched, boolean methodsMatched) {
        this.classesMatched = classesMatched;
        this.methodsMatched = methodsMatched;
    }
    
    /**
     * Compiles a threat definition into an expression. A single entry is
     * returned as is, several entries are combined with ANY.
     * 
     * @param cache
     * @param matcher
     * @return the compiled expression
     */
	public static Expression compileDefinition(
            CacheSnapshot cache, PackageMatcher matcher) {
		// Compiling registers every property pair with matcher as a side effect. All definitions
		// must therefore be compiled before matcher.finalizePropertyPairs, which rejects later
		// pairs.
		List operands = compileOperands(cache, matcher);
		if (operands.isEmpty()) {
			throw new MobileSecurityEngineException("Threat definition contains no entries", 4);
        }
        return operands.size() == 1 ? (Expression) operands.get(0) : new AnyExpression(operands);
    }

    /**
     * Compiles an ALL node; it needs at least two operands.
     * 
     * @param cache
     * @param matcher
     * @return the compiled expression
     */
    private static Expression compileAll(
            CacheSnapshot cache, PackageMatcher matcher) {
        List operands = compileOperands(cache, matcher);
        if (operands.size() < 2) {
            throw new MobileSecurityEngineException("ALL expression in definitions had invalid operand count: "
             + operands.size(), 4);
        }
        return new AllExpression(operands);
    }

    /**
     * Compiles an ANY node; it needs at least two operands.
     * 
     * @param cache
     * @param matcher
     * @return the compiled expression
     */
    private static Expression compileAny(
            CacheSnapshot cache, PackageMatcher matcher) {
        List operands = compileOperands(cache, matcher);
        if (operands.size() < 2) {
            throw new MobileSecurityEngineException("ANY expression in definitions had invalid operand count: "
             + operands.size(), 4);
        }
        return new AnyExpression(operands);
    }

    /**
     * Compiles a NOT node; it needs exactly one operand.
     * 
     * @param cache
     * @param matcher
     * @return the compiled expression
     */
    private static Expression compileNot(
            CacheSnapshot cache, PackageMatcher matcher) {
        List operands = compileOperands(cache, matcher);
        if (operands.size() != 1) {
            throw new MobileSecurityEngineException("NOT expression in definitions had invalid operand count: "
              + operands.size(), 4);
        }
        return new NotExpression(
                (Expression) operands.get(0));
    }

    /**
     * Compiles the ALL, ANY and NOT children and the property pairs of a node.
     * 
     * @param cache
     * @param matcher
     * @return the compiled operands
     */
    private static List compileOperands(
            CacheSnapshot cache, PackageMatcher matcher) {

        // Operand order is fixed: ALL children, then ANY siblings, then NOT neighbors, then
        // property pairs. Recursion depth follows the nesting of the definition.
        ArrayList operands = new ArrayList();

        for (CacheSnapshot child : cache.getChildren()) {
            operands.add(compileAll(child, matcher));
        }

        for (CacheSnapshot sibling : cache.getSiblings()) {
            operands.add(compileAny(sibling, matcher));
        }

        for (CacheSnapshot neighbor : cache.getNeighbors()) {
            operands.add(compileNot(neighbor, matcher));
        }

        for (PageFetchRequest pair : cache
                .getRequests()) {
            // Equal pairs, even across definitions, resolve to the same id, so their expressions
            // test the same match.
            ScanRequest resolvedFlag = matcher
                    .addPackagePropertyPair(pair);
            operands.add(new PropertyExpression(resolvedFlag));
        }
        return operands;
    }

    public final boolean isClassesMatched() {
        return classesMatched;
    }

    public final boolean isMethodsMatched() {
        return methodsMatched;
    }

}
