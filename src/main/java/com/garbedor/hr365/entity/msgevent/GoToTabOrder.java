package com.garbedor.hr365.entity.msgevent;

/**
 * Asks the main screen to show the order tab. Carries no data.
 */
public class GoToTabOrder {
}
