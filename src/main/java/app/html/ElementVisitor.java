/*
 * Declares a two-callback contract over a jsoup Node and its depth.
 */
package app.html;

import org.jsoup.nodes.Node;

public interface ElementVisitor {
    void onHead(Node node, int depth);
    void onTail(Node node, int depth);
}
