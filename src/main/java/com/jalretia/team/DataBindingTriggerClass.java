/*
 * Empty class with no fields or methods and no behavior of its own.
 */
package com.jalretia.team;

public class DataBindingTriggerClass {
}
