/*
 * Holds the RewardConfig list that RewardConfigResult carries in dataJson.
 */
package com.zaldeto.reader.bookstore.mapping.bookdetail;

import java.util.List;

public class RewardConfigWrap {

    public List<RewardConfig> list;
}
