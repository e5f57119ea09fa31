package com.talnoro.a3.javaobject;

import com.talnoro.a3.a3utils.contentrecognition.api.AbstractStringContentRecogniser;

public class JavaObjectObjectContentRecognition extends AbstractStringContentRecogniser {

    @Override
    public String getID() {
        return JavaObjectPlugin.OBJECT_CONTENT_RECOGNITION;
    }

    @Override
    public int getConfidence(final String contents) {
        // Hex text of serialized Java data starts with the stream magic and version; anything else
        // scores 0.
        if (contents.startsWith("ACED00")) {
            return 10;
        } else {
            return 0;
        }
    }
}
