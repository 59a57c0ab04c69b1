/*
 * Pairs a class with an instance built from it; abilityCls never changes, while abilityImpl is
 * package-visible and can be filled later.
 */
package com.ximalaya.ting.android.hybridview.provider;

/**
 * A registered class with the instance built from it, or null until the first lookup builds one.
 */
class Ability<T> {
    final Class<? extends T> abilityCls;
    T abilityImpl;

    Ability(Class<? extends T> abilityCls, T abilityImpl) {
        this.abilityCls = abilityCls;
        this.abilityImpl = abilityImpl;
    }
}
