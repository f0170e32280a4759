/*
 * Mutable holder for a status string and its reason, both public.
 */
package com.melnolin.MelnolinApi;

public class ApiStatus {
    public String status;
    public String reason;
}
