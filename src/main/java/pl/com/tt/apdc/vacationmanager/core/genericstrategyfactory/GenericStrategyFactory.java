/*
 * Builds a lookup from enum type to the single strategy that reports it, from a list of
 * strategies, and returns the strategy for a requested type; subclasses only fix the key and
 * strategy types.
 */
package pl.com.tt.apdc.vacationmanager.core.genericstrategyfactory;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class GenericStrategyFactory<K extends Enum, V extends StrategyBase<K>> {

    private final Map<K, V> strategyMap;

    public GenericStrategyFactory(List<V> strategyList) {
        // Each strategy is keyed by its own getType(); Collectors.toMap rejects a repeated key
        // with IllegalStateException.
        this.strategyMap = strategyList.stream().collect(
                Collectors.toMap(StrategyBase::getType, strategy -> strategy)
        );
        if (strategyList.size() != strategyMap.size()) {
            throw new IllegalArgumentException("One of strategy has more than one implementation - " + strategyList.stream()
                .map(x -> x.getType().name())
                .collect(Collectors.joining(", "))
            );
        }
    }

    public V getStrategyForType(K type) {
        if (!this.strategyMap.containsKey(type)) {
            throw new IllegalArgumentException("There is no implementation for type " + type);
        }
        return this.strategyMap.get(type);
    }
}
