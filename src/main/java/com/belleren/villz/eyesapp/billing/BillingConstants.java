package com.belleren.villz.eyesapp.billing;

import java.util.Arrays;
import java.util.List;

/**
 * Defines app-specific constants.
 */
public final class BillingConstants {

    private BillingConstants() {
    }

    // SKU for the subscription product
    public static final String SKU_SUBS = "eyesapp_3_months";

    // SKUs for our product lists above
    private static final String[] SUBS_SKUS = new String[] { SKU_SUBS };


    /**
     * The list is fixed-size and backed by the array, so add and remove throw.
     */
    public static List<String> getSkuList() {
        return Arrays.asList(SUBS_SKUS);
    }
}
