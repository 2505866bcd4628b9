/*
 * Singleton event: the private constructor makes getInstance() the only source, so every post
 * hands receivers the same object.
 */
package com.garbedor.hr365.entity.msgevent;

/**
 * Asks the self-service steps to move on to the next step. Carries no data, so one instance
 * serves every post.
 */
public class GoNextStepMsgEvent {
    private static final GoNextStepMsgEvent INSTANCE = new GoNextStepMsgEvent();

    private GoNextStepMsgEvent() {
    }

    public static GoNextStepMsgEvent getInstance() {
        return INSTANCE;
    }
}
