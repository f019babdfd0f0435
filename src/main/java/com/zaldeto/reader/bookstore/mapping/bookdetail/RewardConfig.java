/*
 * One reward option: name, amount, unit, description, picture and seq.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

public class RewardConfig {

    public String name;
    public int amount;
    public int unit;
    public String desc;
    public String pic;
    public int seq;
}
