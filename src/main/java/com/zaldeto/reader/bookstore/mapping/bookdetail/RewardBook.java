/*
 * Type with no fields, used as RewardBookResult's dataJson, so no response values are kept in it.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

public class RewardBook {
}
