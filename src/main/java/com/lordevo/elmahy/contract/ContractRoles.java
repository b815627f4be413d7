/*
 * Role names as string constants. The car-handler value holds a space, so any match against it
 * must include the space.
 */
package com.lordevo.elmahy.contract;

public class ContractRoles {
    public static final String TAG_ADMIN = "admin";
    public static final String TAG_CAR_HANDLER = "transportation manager";
    public static final String TAG_DISPATCHER = "dispatcher";
    public static final String TAG_USER = "user";

}
