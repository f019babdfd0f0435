package com.zaldeto.reader.bookstore.mapping.bookdetail;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

/**
 * 打赏配置项目
 */

public class RewardConfigParam extends HttpBaseParam {
}
