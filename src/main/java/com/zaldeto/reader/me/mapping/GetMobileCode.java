package com.zaldeto.reader.me.mapping;

/**
 * {"code":1,"msg":"操作成功","dataJson":null}
 */

public class GetMobileCode {
}
