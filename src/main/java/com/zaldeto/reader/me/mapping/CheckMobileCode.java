/*
 * Empty payload type used as the dataJson of CheckMobileCodeResult; it declares no fields.
 */
package com.zaldeto.reader.me.mapping;

public class CheckMobileCode {

}
