/*
 * Stands in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator of the ConvenientBanner
 * 2.0.x library, which no registry serves here. Written from this app's callers.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new holder for each banner page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
