/*
 * Single callback for a remove action, passing the item position and a tag string.
 */
package com.lordevo.elmahy.listeners;

public interface IRemoveClickListener {
    void OnRemoveClick(int positon, String tag);

}
