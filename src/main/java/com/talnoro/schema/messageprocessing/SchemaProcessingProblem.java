package com.talnoro.schema.messageprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.ProblemSource;

/**
 * A problem that arises when a schema cannot be applied to a given message node.
 */
public class SchemaProcessingProblem extends AbstractProblem {
	
	/**
	 * @param node - the node the schema has been applied to.
	 * @param level - the level of the problem.
	 * @param problemReport - a description of what the problem is.
	 */
	public SchemaProcessingProblem(MessageFieldNode node, int level, String problemReport) {
		// The node is wrapped as the problem source, so the problem is reported against that
		// node's name.
		super(new SelectSchemaProblemSource(node), problemReport, level);
	}


	@Override
	public String getTypeDescription() {
		return GHMessages.SchemaProcessingProblem_applySchema;
	}
	
	private static class SelectSchemaProblemSource implements ProblemSource {
		
		private final MessageFieldNode m_node;
		
		public SelectSchemaProblemSource(MessageFieldNode node) {
			m_node = node;
		}
		
		@Override
		public String toString() {
			
			String name = m_node.getName();
			
			if (name == null) {
				// A node without a name still gets a readable label instead of null in the
				// problems view.
				name = GHMessages.SchemaProcessingProblem_unameNode;
			}
			
			return name;
		}
		
	}
}
