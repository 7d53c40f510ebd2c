/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.example.config;

public abstract class ConfigBase {
}
