package com.lordavia.longpic.entity;

/**
 * 文字阴影. Text holds one and drafts store it as JSON; nothing sets it yet, so it has no fields.
 */
public class Shadow {
    /**
     * The no-argument constructor is the one the JSON reader can build it with.
     */
    public Shadow() {
    }
}
