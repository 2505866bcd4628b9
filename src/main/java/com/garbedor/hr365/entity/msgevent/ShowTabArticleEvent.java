/*
 * Marker event with no data; its type alone tells receivers to act.
 */
package com.garbedor.hr365.entity.msgevent;

public class ShowTabArticleEvent {
}
