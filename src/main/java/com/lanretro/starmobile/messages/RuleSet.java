/*
 * Message holding a list of Record rules, filled by RuleSetBuilder.build through the
 * package-private rules field. isValid checks each Record once and caches the answer.
 */
package com.lanretro.starmobile.messages;

/**
 * Contains basic rule-set.
 */
public final class RuleSet {

    // Single default instance.
    private static final RuleSet defaultInstance;

    static {
      defaultInstance = new RuleSet();
      // The default instance holds an empty immutable list.
      defaultInstance.rules = java.util.Collections.emptyList();
    }

    public static RuleSet getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * The rules in the rule-set.
     */
	java.util.List rules;
	
	// Use newBuilder() to construct.
	private RuleSet () {
	}
	
	public static RuleSetBuilder newBuilder() {
		return new RuleSetBuilder();
	}
	
    public final java.util.List getRules() {
      return rules;
    }

    private byte initialized = -1;
    public final boolean isValid() {
      byte isInitialized = initialized;
      // initialized is -1 until the first check, and then 0 or 1 for every later call.
      if (isInitialized != -1) { return isInitialized == 1; }
      
      for (int i = 0; i < rules.size(); i++) {
        if (!((Record) rules.get(i)).isInitialized()) {
          initialized = 0;
          return false;
        }
      }
      initialized = 1;
      return true;
    }
    
    RuleSet (RuleSetBuilder builder) {
    	this(builder, (byte)0);
    }
    
    private RuleSet(RuleSetBuilder builder, byte x0) {
    	// Empty
    }
}
