/*
 * Carries the state that an action run needs: which categories to process, tag stores, iteration
 * and execution counters, path lookup, matching options and a log. FieldActionGroup.process walks
 * getActionFlags to decide which categories run, so the iteration order of that set fixes the
 * category order.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.lang.Provider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.xml.QName;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.Set;

public interface FieldActionProcessingContext extends NodeDecompileContext {
    Set<FieldActionCategory> getActionFlags();

    void setActionFlag(FieldActionCategory actionFlag, boolean flagState);

    TagDataStore getTagDataStore();

    long getNumOfIterations();

    long getNumOfExecutions();

    MessageFieldNode getMessageFromPath(String displayPath, boolean inputPath);

    Provider<String> getParentDisplayPathProvider();

    QName getIgnoreAfterQName();

    boolean isFuzzy();

    void setFuzzy(boolean fuzzy);

    boolean isQNameMatching();

    void setQNameMatching(boolean qNameMatching);

    void setParentDisplayPathProvider(Provider<String> displayPathProvider);

    void setNumOfIterations(long i);

    void setNumOfExecutions(long i);

    void setTagDataStore(TagDataStore tm);

    TagDataStore getNonIndexedStore();

    void setIndexOfTag(String iteratorTag, int index);

    void setTagToBeIndexed(String iteratorTag);

    void setIgnoreAfterQName(QName ignoreAfterQName);

    Log getLog();
}
