package com.talnoro.a3.a3utils;

/**
 * Passes through the body of an envelope as the payload.
 *
 */
public class IdentityPayloadMediator extends MessagePayloadMediator
{
}
