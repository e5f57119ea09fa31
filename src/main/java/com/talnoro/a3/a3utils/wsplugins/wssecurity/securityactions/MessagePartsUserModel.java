/*
 * Named token model that also carries a message-parts selection model.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

public interface MessagePartsUserModel extends NamedTokenModel {

	public MessagePartsModel getMessageParts();

	public void setMessageParts(MessagePartsModel model);
}
