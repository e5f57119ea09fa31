/*
 * Covers three things. A template copies only the message type from a publisher header into
 * subscriber config and back. A subscribe queue passes its calling context on every call it makes
 * to its transport. Proxy routing factories and contributors are found in the registry by
 * transport type. TestTransport records each context it receives, and its queue flag decides
 * whether the subscribe queue pulls messages through receive or registers itself as a listener and
 * is pushed to.
 */
package com.talnoro.a3.a3core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.ProxyRoutingFactory;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.password.provider.RegistryContributions;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.Wait;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Transport templates map the message type between publisher and subscriber; a calling context
 * goes with every call a subscribe queue makes on its transport; proxy routing rule factories and
 * contributors are found by transport type from the registry.
 */
class TransportsTest {

    /** A transport of type t13.jms that keeps the contexts it is called with. */
    static class TestTransport extends DefaultTransport {
        /**
         * One entry per addMessageListener or receive call, in call order.
         */
        final List<CallingContext> contexts = new ArrayList<>();
        /**
         * Returned by hasQueueSemantics: true sends the subscribe queue down the pulling path,
         * false down the listener path.
         */
        boolean queue;
        /**
         * Kept so the test can push a message as the transport would.
         */
        TransportListener listener;

        TestTransport() {
            // Matches the transportType attribute in the registry contributions below.
            setType("t13.jms");
        }

        @Override
        public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
            return queue;
        }

        @Override
        public void addMessageListener(CallingContext context, TransportListener l, Config configuration, MessageFormatter formatter) {
            contexts.add(context);
            listener = l;
        }

        @Override
        protected A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, long timeout) {
            contexts.add(context);
            // Every pull returns a new text message reading "pulled".
            return new A3Message(new DefaultMessage(), TextMessageFormatter.createMessageFromText("pulled"));
        }
    }

    /**
     * Named by class in the registry contribution, which creates it; the null router is never
     * used, since only the factory's type is checked.
     */
    public static class TestRuleFactory implements ProxyRoutingRuleFactory {
        @Override
        public Router create(Log protocolLog, Config buildPath, Transport sourceTransport, Transport targetTransport, String id) {
            return null;
        }
    }

    public static class TestContributor extends ProxyRoutingRuleTransportContributor {
        @Override
        public Proxy.Condition getCondition(Transport transport, Config buildConfig) {
            return null;
        }

        @Override
        public Proxy.ProxyType getType(Transport transport) {
            return null;
        }
    }

    @Test
    void templateMapsTheMessageTypeFromPublisherToSubscriberAndBack() {
        // The name texts are unused here; only the mapping methods are exercised.
        BaseTransportTemplate template = new BaseTransportTemplate() {
            @Override
            public String getPhysicalNameNewText() {
                return null;
            }

            @Override
            public String getLogicalNameNewText() {
                return null;
            }
        };
        MessageFieldNode header = MessageFieldNodes.create("header", NativeTypes.MESSAGE.getInstance());
        header.addChild(MessageFieldNodes.create("MessageType", "ORDER", NativeTypes.STRING.getInstance()));
        header.addChild(MessageFieldNodes.create("priority", "4", NativeTypes.STRING.getInstance()));
        Config subscriber = new SimpleXMLConfig();
        // Only MessageType is copied across; priority is dropped.
        template.mapPubToSub(header, subscriber);
        assertEquals("ORDER", subscriber.getString("MessageType"));
        assertNull(subscriber.getString("priority"));

        DefaultMessage published = new DefaultMessage();
        // Mapping back yields a message holding MessageType alone, hence size 1.
        template.mapSubToPub(subscriber, published);
        assertEquals("ORDER", published.getChild("MessageType").getValue());
        assertEquals(1, published.size());
    }

    @Test
    void subscribeQueuePassesItsCallingContextToTheTransport() throws Exception {
        ObjectCommunicatorImpl.SecurityToken token = new ObjectCommunicatorImpl.SecurityToken("t");
        // A null log becomes Log.NONE, as the next assertion expects.
        CallingContext context = CallingContexts.of(null, null, token);
        assertSame(Log.NONE, context.getLog());
        assertSame(token, SecurityContexts.of(token).getSecurityToken());

        // a queue transport is asked for each message with the context
        TestTransport pulling = new TestTransport();
        pulling.queue = true;
        // With queue semantics, subscribing registers no listener. getMessage then calls receive,
        // which records the context once.
        A3SubscribeQueue pull = new A3SubscribeQueue(pulling, context, new SimpleXMLConfig(), null, null);
        assertTrue(pull.subscribe());
        // Waits up to 1000 ms for the pulled message.
        A3Message pulled = (A3Message) pull.getMessage(Wait.forMillis(1000));
        assertEquals("pulled", TextMessageFormatter.getTextFromMessageBody(pulled.getBody()));
        assertEquals(List.of(context), pulling.contexts);

        // any other transport gets the queue as a listener, with the context
        TestTransport pushing = new TestTransport();
        A3SubscribeQueue push = new A3SubscribeQueue(pushing, context, new SimpleXMLConfig(), null, null);
        assertTrue(push.subscribe());
        // Without queue semantics, subscribing registers the queue as listener, with the context,
        // once.
        assertEquals(List.of(context), pushing.contexts);
        A3Message sent = new A3Message(new DefaultMessage(), TextMessageFormatter.createMessageFromText("pushed"));
        // A message pushed through the stored listener is handed back as the same instance, with
        // no wait.
        pushing.listener.onMessage(new TransportEvent(pushing, sent, "id"));
        assertSame(sent, push.getMessage(Wait.forMillis(0)));
    }

    @Test
    void proxyRoutingFactoriesAndContributorsAreFoundByTransportType() throws Exception {
        // Registers two extensions under the key "t13.routing", each tied to transport type
        // t13.jms.
        RegistryContributions.add("t13.routing",
                "<extension point='com.talnoro.a3.ProxyRoutingRuleFactory'><factory transportType='t13.jms' class='" + TestRuleFactory.class.getName() + "'/></extension>"
                + "<extension point='com.talnoro.a3.ProxyRoutingRuleTransportContributor'><contributor transportType='t13.jms' class='" + TestContributor.class.getName() + "'/></extension>");
        TestTransport jms = new TestTransport();
        assertTrue(ProxyRoutingFactory.getProxyRoutingRuleFactory(jms) instanceof TestRuleFactory);
        List<ProxyRoutingRuleTransportContributor> contributors = ProxyRoutingFactory.getProxyRoutingContributors(jms);
        assertEquals(1, contributors.size());
        Config subscribe = new SimpleXMLConfig();
        // A contributor that does not override this hands back the very config it was given.
        assertSame(subscribe, contributors.get(0).createModifiedSubscribeConfig(subscribe, jms));

        // Once the type no longer matches, there is no factory and no contributors.
        jms.setType("other");
        assertNull(ProxyRoutingFactory.getProxyRoutingRuleFactory(jms));
        assertTrue(ProxyRoutingFactory.getProxyRoutingContributors(jms).isEmpty());
    }
}
