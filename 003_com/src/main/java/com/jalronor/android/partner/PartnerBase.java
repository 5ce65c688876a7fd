package com.jalronor.android.partner;

/**
 * The partner base under the name that the partner VIP app of the older routing uses.
 */
public abstract class PartnerBase extends PartnerPlugin {
}
