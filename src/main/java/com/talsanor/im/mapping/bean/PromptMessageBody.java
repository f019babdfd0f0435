package com.talsanor.im.mapping.bean;

/**
 * 提示消息
 */
public class PromptMessageBody extends TextMessageBody {
}
