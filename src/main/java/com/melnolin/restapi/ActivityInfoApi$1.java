package com.melnolin.restapi;

/**
 * Declares no fields or methods, so it carries no state or behaviour.
 */
class ActivityInfoApi$1 {}
