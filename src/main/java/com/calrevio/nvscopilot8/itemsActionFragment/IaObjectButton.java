/*
 * One card button: action name, caption and confirm flag, which starts at 1.
 */
package com.calrevio.nvscopilot8.itemsActionFragment;

public class IaObjectButton {
    public String action;
    public String caption;
    public int isConfirm = 1;

    public IaObjectButton(String action, String caption) {
        this.action = action;
        this.caption = caption;
    }
}
