/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renvovia.hooked.chat.books.samsara;

class VendorSwitchMap
{
}
