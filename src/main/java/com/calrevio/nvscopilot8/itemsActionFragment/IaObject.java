/*
 * One action object: an id, caption, image path and the buttons shown on its card, added in order
 * through addButton.
 */
package com.calrevio.nvscopilot8.itemsActionFragment;

import java.util.ArrayList;
import java.util.List;

public class IaObject {
    public String complexId;
    String caption = "";
    List<IaObjectButton> buttons = new ArrayList<>();
    public String imgSrc;

    public IaObject(String id, String caption) {
        this.complexId = id;
        this.caption = caption;
    }

    public void addButton(IaObjectButton btn) {
        buttons.add(btn);
    }

}
