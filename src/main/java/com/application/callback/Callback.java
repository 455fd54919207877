/*
 * Empty interface declaring no methods; it is used only as a type.
 */
package com.application.callback;

public abstract interface Callback
{
}
