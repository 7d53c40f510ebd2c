/*
 * Declares an empty abstract base class with no members of its own.
 */
package com.example.other;

public abstract class BaseHolder {
}
