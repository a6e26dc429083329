// Stand-in of the host platform's API (not the real platform): links between source and target bills, kept in memory.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BFTrackerServiceHelper {

    private record Link(String srcEntity, Long srcId, String tgtEntity, Long tgtId) {
    }

    private static final List<Link> LINKS = new CopyOnWriteArrayList<>();

    /**
     * Host's part: records that bill srcId of srcEntity was pushed down to bill tgtId of tgtEntity.
     */
    public static void addLink(String srcEntity, Long srcId, String tgtEntity, Long tgtId) {
        LINKS.add(new Link(srcEntity, srcId, tgtEntity, tgtId));
    }

    /**
     * Targets of the given source bills, by target entity.
     */
    public static Map<String, HashSet<Long>> findTargetBills(String entity, Long[] ids) {
        List<Long> idList = Arrays.asList(ids);
        Map<String, HashSet<Long>> result = new HashMap<>();
        for (Link link : LINKS) {
            if (link.srcEntity().equals(entity) && idList.contains(link.srcId())) {
                result.computeIfAbsent(link.tgtEntity(), k -> new HashSet<>()).add(link.tgtId());
            }
        }
        return result;
    }

    /**
     * Sources of the given target bills, by source entity.
     */
    public static Map<String, HashSet<Long>> findSourceBills(String entity, Long[] ids) {
        List<Long> idList = Arrays.asList(ids);
        Map<String, HashSet<Long>> result = new HashMap<>();
        for (Link link : LINKS) {
            if (link.tgtEntity().equals(entity) && idList.contains(link.tgtId())) {
                result.computeIfAbsent(link.srcEntity(), k -> new HashSet<>()).add(link.srcId());
            }
        }
        return result;
    }
}
