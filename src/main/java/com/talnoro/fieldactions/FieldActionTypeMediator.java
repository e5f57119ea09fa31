/*
 * Decides which field action classes a category supports, creates new actions for a category, and
 * says whether an action class may be added to or removed from a given group.
 */
package com.talnoro.fieldactions;

import java.util.List;

/**
 * Mediates FieldActions which allows them to be created, determine where those FieldActions can be placed
 * in the FieldActionGroup and whether those FieldActions can be removed from that FieldActionGroup
 */
public interface FieldActionTypeMediator extends ActionTypeMediator {

    FieldAction getNewFieldActionInstance(FieldActionCategory category);

    List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category);

    boolean canAddAction(Class<? extends FieldAction> actionClazz, FieldActionGroup group);

    boolean canRemoveAction(Class<? extends FieldAction> actionClazz, FieldActionGroup group);
}
