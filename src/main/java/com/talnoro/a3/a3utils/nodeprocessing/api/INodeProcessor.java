package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.Set;

/**
 * The runtime engine representation of the format within ready messages.
 */
public interface INodeProcessor {
	/**
	 * Some formats make use of XML schema namespace declarations. Where a mapped
	 * node is encountered by compileNodeContents the formatter needs to make the
	 * decision as to whether it will care about the schema namespaces/tags involved.
	 * @return a set of String objects representing the tags that this formatter
	 * will make use of.
	 */
	Set<String> getTags();

	/**
	 * Compiles the fields in template to produce the resultant message content. Instances
	 * of this object may be keyed as listeners on a definition entity representing the msg
	 * format to be generated.
	 * 
	 * @param template the mixed content template for this node
	 * @param templateNode the definition node relating to this part of the message that is being
	 * generated. This can be <code>null</code> if there is no formatter representing the raw format
	 * @param session a session-like object used to pass around context information relating to
	 * the compilation of a formatted message request.
	 * @param errors a collection to receive errors generated during compilation of the mixed
	 * content. Never <code>null</code>.
	 * @return the compiled content.
	 */
    String compileNodeContents(String template, MessageFieldNode templateNode, NodeProcessorSession session, Collection<String> errors);

	/**
	 * <p>
	 * Decompiles the specified content, must be used for nodes which contain all unstructured data (e.g. an 
	 * EDI/UML/Binary element). When performing a decompile (effectively the reverse of the 
	 * compile function processor) this must specifically be used for nodes which are opaque 
	 * to the pattern matching to get the full data content of a node within the transaction,
	 * as the decompile function used on the AbstractFormattedData node will work on
	 * the assumption each line of the data represent field data which in some cases is not valid.
	 * </p>
	 * <p>
	 * To figure it what version of the content to decompile (e.g. can ignore the metadata after the ::) the
	 * callee should provide the context in the form of an 'actual header'. This form contains 
	 * actual data (typically corresponding to some specific 'artefact'), but does not have any
	 * nodes filtered out.   
	 * 
	 * @param content the to decompile
	 * @param context how to decompile
	 * @param template the metadata of this node
	 * @param errors a collection to receive errors generated during compilation of the mixed
	 * content. Never <code>null</code>.
	 * @param tagDataStore the tag data store used while decompiling
	 * @return the decompiled content.
	 */
	String decompileNodeContents(String content, NodeDecompileContext context, MessageFieldNode template, Collection<String> errors, TagDataStore tagDataStore);
}
