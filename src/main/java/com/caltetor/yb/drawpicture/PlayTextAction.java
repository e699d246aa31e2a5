package com.caltetor.yb.drawpicture;

/**
 * 回放用的只读文字（json type 2），从不选中
 */
public class PlayTextAction extends TextAction {
}
