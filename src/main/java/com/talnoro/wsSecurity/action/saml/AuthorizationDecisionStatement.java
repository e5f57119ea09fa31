/*
 * Extends the subject statement with a resource URI, a decision, actions and evidence. Evidence
 * mixes nested Assertion objects and assertion ID strings. save and restore handle the subject
 * part through the superclass, then write and read "action", "evidenceAssertion" and "evidenceID"
 * children. toElement builds saml:AuthorizationDecisionStatement with the Subject, Resource and
 * Decision attributes, each action's element, and an Evidence element holding nested assertions
 * and AssertionIDReference elements.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * States whether a subject may take actions on a resource, and on which evidence: assertions or
 * assertion IDs.
 */
public class AuthorizationDecisionStatement extends SubjectStatement {
    /** The possible decisions. */
    public enum Decision {
        /**
         * toElement writes name() into the Decision attribute, so these constant names are the
         * values that appear in the XML.
         */
        Permit, Deny, Indeterminate
    }

    private String resourceURI;
    private Decision decision;
    private Collection<Action> actions = new ArrayList<>();
    /**
     * Only Assertion and String items are saved; an item of any other type is skipped by save, and
     * toElement writes it as an ID through toString.
     */
    private Collection<Object> evidence = new ArrayList<>();

    public String getResourceURI() {
        return resourceURI;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    public Decision getDecision() {
        return decision;
    }

    public void setDecision(Decision decision) {
        this.decision = decision;
    }

    public Collection<Action> getActions() {
        return actions;
    }

    public void setActions(Collection<Action> actions) {
        this.actions = actions;
    }

    /** @return the evidence: Assertion objects and assertion ID strings */
    public Collection<Object> getEvidence() {
        return evidence;
    }

    public void setEvidence(Collection<Object> evidence) {
        this.evidence = evidence;
    }

    @Override
    void save(Config c) {
        super.save(c);
        c.set("resource", resourceURI); //$NON-NLS-1$
        if (decision != null) {
            c.set("decision", decision); //$NON-NLS-1$
        }
        if (actions != null) {
            for (Action a : actions) {
                a.save(SAMLUtils.addChild(c, "action")); //$NON-NLS-1$
            }
        }
        if (evidence != null) {
            for (Object o : evidence) {
                // Each item becomes its own child in list order, assertions as a nested config
                // tree.
                if (o instanceof Assertion) {
                    ((Assertion) o).save(SAMLUtils.addChild(c, "evidenceAssertion")); //$NON-NLS-1$
                } else if (o instanceof String) {
                    SAMLUtils.addChild(c, "evidenceID").setTextValue((String) o); //$NON-NLS-1$
                }
            }
        }
    }

    @Override
    void restore(Config c) {
        super.restore(c);
        resourceURI = c.getString("resource", null); //$NON-NLS-1$
        decision = c.getEnum(Decision.class, "decision", null); //$NON-NLS-1$
        actions = new ArrayList<>();
        evidence = new ArrayList<>();
        // One pass over all children in order, so the interleaving of evidence assertions and IDs
        // is restored as saved.
        for (Config child : c.getChildren()) {
            if ("action".equals(child.getName())) { //$NON-NLS-1$
                Action a = new Action();
                a.restore(child);
                actions.add(a);
            } else if ("evidenceAssertion".equals(child.getName())) { //$NON-NLS-1$
                Assertion a = new Assertion();
                a.restore(child);
                evidence.add(a);
            } else if ("evidenceID".equals(child.getName())) { //$NON-NLS-1$
                evidence.add(child.getTextValue());
            }
        }
    }

    @Override
    Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        Element e = createWithSubject(doc, "AuthorizationDecisionStatement", processor); //$NON-NLS-1$
        SAMLUtils.setAttr(e, "Resource", resourceURI); //$NON-NLS-1$
        // A null decision is written as Indeterminate.
        e.setAttributeNS(null, "Decision", (decision == null ? Decision.Indeterminate : decision).name()); //$NON-NLS-1$
        if (actions != null) {
            for (Action a : actions) {
                e.appendChild(a.toElement(doc));
            }
        }
        // No Evidence element at all when the list is null or empty.
        if (evidence != null && !evidence.isEmpty()) {
            Element ev = SAMLUtils.create(doc, "Evidence"); //$NON-NLS-1$
            for (Object o : evidence) {
                if (o instanceof Assertion) {
                    // The nested assertion is built with the same processor, so its subject key
                    // stores resolve in the same run.
                    ev.appendChild(((Assertion) o).toElement(doc, processor));
                } else if (o != null) {
                    // Null items are skipped; every other non-Assertion item becomes an
                    // AssertionIDReference holding its toString text.
                    SAMLUtils.addText(ev, "AssertionIDReference", o.toString()); //$NON-NLS-1$
                }
            }
            e.appendChild(ev);
        }
        return e;
    }
}
