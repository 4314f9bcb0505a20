/*
 * Strategy contract: getType returns the enum key a factory files it under.
 */
package pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory;

public interface StrategyBase<T extends Enum> {

    T getType();
}
