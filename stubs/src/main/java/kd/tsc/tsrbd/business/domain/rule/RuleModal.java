/*
 * Stand-in for the sibling recruitment-base app's rule engine entry: evaluates the rules of a
 * context's business unit against its input and hands the result back to the context.
 */
package kd.tsc.tsrbd.business.domain.rule;

public interface RuleModal {

    void batchCallRuleEngine(BatchRuleContext ctx);
}
