/*
 * Stand-in for the licence server: it always refuses. This build has no licence server, so the
 * licensed product answers no to every question about its edition. The check stays in force;
 * nothing here may be made to pass it.
 */
package com.talnoro.licence;

/**
 * The licensed product that the application runs as.
 */
public final class Product {

    private static final Product PRODUCT = new Product();

    private Product() {
    }

    /**
     * @return the product the licence names
     */
    public static Product getProduct() {
        return PRODUCT;
    }

    /**
     * @return whether the licence names the partner edition; the stand-in refuses, so false
     */
    public boolean isHCL() {
        return false;
    }

    /**
     * @return whether the licence names the agent edition; the stand-in refuses, so false
     */
    public boolean isAgent() {
        return false;
    }
}
