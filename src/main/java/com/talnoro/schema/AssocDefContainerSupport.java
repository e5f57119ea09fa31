package com.talnoro.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

final class AssocDefContainerSupport
{
    /**
     * A sentinel that records "no match" in the cache, because ConcurrentHashMap cannot store null
     * values.
     */
    private static final AssocDef NULL_AD = new AssocDef();

    private Map<String, AssocDef> m_metaTypeToAD;

    AssocDefContainerSupport()
    {
        m_metaTypeToAD = new ConcurrentHashMap<>();
    }

    /**
     * Obtain the child <code>AssocDef</code> which has a meta type corresponding to metaType. The
     * returned value can be null if a corresponding child does not exist.
     *
     * @param metaType
     *            the meta type
     * @return the child <code>AssocDef</code> with appropriate meta type, else null.
     */
    AssocDef getAssocDefByMetaType( String metaType, Iterable<AssocDef> children )
    {
        if( metaType == null )
            return null;

        // Misses are cached as well, so a repeated lookup for an absent meta type does not rescan
        // the children.
        AssocDef ret = m_metaTypeToAD.get( metaType );
        if( ret != null )
            return ret == NULL_AD ? null : ret;

        ret = NULL_AD;
        for( AssocDef ad : children )
        {
            // A meta type match wins and stops the scan.
            if( StringUtils.equals( ad.getMetaType(), metaType ) )
            {
                ret = ad;
                break;
            }
            else if( ret == NULL_AD
                    && ( StringUtils.equals( ad.getID(), metaType ) || ad.getID() != null && ad.getID().length() > 1
                            && StringUtils.equals( ad.getID().substring( 1 ), metaType ) ) )
            {
                ret = ad;
            }
        }
        // Results are keyed only by meta type. The owning AssocDef discards this whole object
        // whenever a child is linked or unlinked.
        m_metaTypeToAD.put( metaType, ret );

        return ret == NULL_AD ? null : ret;
    }
}
