/*
 * Carries one pop-up request: its type, an arbitrary item, optional text, a dismissable flag, and
 * a target that is set only through setTarget. Each constructor first writes defaults and then
 * overwrites them through the setters. As a result, a null type or text that is passed in replaces
 * the default.
 */
package app.lesson;

import com.liulishuo.babel.spanish.models.actview.PopType;

public class PopMessage {
	private PopType popType;
	private Object item;
	private boolean dismissable;
	private PopTarget target;
	private String text;

    /**
     * Text stays empty, dismissable stays false, and the target stays null.
     */
    public PopMessage(PopType type, Object item) {
        this.popType = PopType.POP_MESSAGE;
        this.text = "";
        this.dismissable = false;
        setPopType(type);
        setItem(item);
    }

    /**
     * Dismissable stays false unless the four-argument constructor or setDismissable changes it.
     */
    public PopMessage(PopType type, Object item, String text) {
        this.popType = PopType.POP_MESSAGE;
        this.text = "";
        this.dismissable = false;

        setPopType(type);
        setItem(item);
        setText(text);
    }

    public PopMessage(PopType type, Object item, String text, boolean dismissable) {
        this.popType = PopType.POP_MESSAGE;
        this.text = "";
        this.dismissable = false;

        setPopType(type);
        setItem(item);
        setDismissable(dismissable);
        setText(text);
    }

    public PopType getPopType() {
        return popType;
    }

    public void setPopType(PopType popType) {
        this.popType = popType;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public PopTarget getTarget() {
        return target;
    }

    public void setTarget(PopTarget target) {
        this.target = target;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
