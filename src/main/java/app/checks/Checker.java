/*
 * Contract for one check; CheckRunner runs these in order.
 */
package app.checks;

public interface Checker {

    ActionResult check();
}
