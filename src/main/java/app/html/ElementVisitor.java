package app.html;

import org.jsoup.nodes.j_2;

/**
 * Implementations must supply both methods; each receives a node and an int depth.
 */
public interface ElementVisitor {
    void onHead(j_2 node, int depth);
    void onTail(j_2 node, int depth);
}
