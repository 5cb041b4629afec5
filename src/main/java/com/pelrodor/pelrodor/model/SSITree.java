/*
 * Holds a course's node and leaf hierarchy, together with flat lists of every registered node and
 * leaf that serve lookup by uid, and a flat menu list. setRootNode must be called before any
 * insert, because insertNode and insertLeaf find the parent by pid in the flat node list and drop
 * an item whose parent is not registered yet. Navigation goes through loadedNode and that node's
 * loaded leaf: goToLeaf sets both, and goBack and goNext delegate to the loaded node. buildMenu
 * adds the root's child nodes in sibling order to menu, each followed by its own leaves.
 */
package com.pelrodor.pelrodor.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

public class SSITree {
    /**
     * Top of the hierarchy; setRootNode also registers it in nodes so children can find it by pid.
     */
    private SSINode rootNode;
    /**
     * Node whose loaded leaf is the current page; null until goToLeaf succeeds or setLoadedNode is
     * called.
     */
    private SSINode loadedNode;
    private ArrayList<SSINode> nodes;
    private ArrayList<SSILeaf> leaves;
    /**
     * Filled only by buildMenu, which appends without clearing, so a second call repeats every
     * entry.
     */
    private ArrayList<MenuEntry> menu;
    private String coursePath;

    public SSITree(String _coursePath) {
        coursePath = _coursePath;
        nodes = new ArrayList<>();
        leaves = new ArrayList<>();
        menu = new ArrayList<>();
    }

    /**
     * Walks only the root's direct child nodes and their leaves; nodes nested deeper are not
     * listed. Does nothing when there is no root or the root has no child nodes.
     */
    public void buildMenu() {
        if ((getRootNode() != null) && (getRootNode().getNodes().size() > 0)) {
            int counter = 0;
            SSINode tempNode = null;
            // The first pass takes the root's first node and later passes follow getNextSibling;
            // the loop ends once the current node has no next sibling.
            do {
                if (tempNode == null) {
                    tempNode = getRootNode().selectFirstNode();
                } else {
                    tempNode = tempNode.getNextSibling();
                }
                // Colours cycle every nine nodes: the tenth node has counter 9, 9 % 9 = 0 gives
                // Chapter1, so it reuses the first node's colour.
                NodeCounter currentChapter = NodeCounter.fromRaw(counter % 9);
                MenuEntry nodeMenuEntry = new MenuEntry(tempNode.getUid(), tempNode.getTitle(), MenuEntry.MenuEntryType.NODE, getColorFromNodeCounter(currentChapter), tempNode.getAccessLevel());
                menu.add(nodeMenuEntry);
                counter++;
                // The leaf loop also uses do-while, so it runs only when the node has at least one
                // leaf.
                if (tempNode.getLeaves().size() > 0) {
                    SSILeaf tempLeaf = null;
                    do {
                        if (tempLeaf == null) {
                            tempLeaf = tempNode.selectFirstLeaf();
                        } else {
                            tempLeaf = tempLeaf.getNextSibling();
                        }
                        // Leaf entries always get black, whatever their node's colour.
                        MenuEntry leafMenuEntry = new MenuEntry(tempLeaf.getUid(), tempLeaf.getTitle(), MenuEntry.MenuEntryType.LEAF, Color.BLACK, tempLeaf.getAccessLevel());
                        menu.add(leafMenuEntry);
                    } while (tempLeaf.getNextSibling() != null);
                }
            } while (tempNode.getNextSibling() != null);
        }
    }

    /**
     * Maps each of the nine NodeCounter constants to a fixed colour parsed from a hex string.
     */
    public int getColorFromNodeCounter(NodeCounter _nodeCounter) {
        int result;
        switch (_nodeCounter) {
            case Chapter1:
                result = Color.parseColor("#4fb9d7");
                break;
            case Chapter2:
                result = Color.parseColor("#e5344b");
                break;
            case Chapter3:
                result = Color.parseColor("#55ac42");
                break;
            case Chapter4:
                result = Color.parseColor("#f08b27");
                break;
            case Chapter5:
                result = Color.parseColor("#d52f57");
                break;
            case Chapter6:
                result = Color.parseColor("#0093d2");
                break;
            case Chapter7:
                result = Color.parseColor("#ebbd00");
                break;
            case Chapter8:
                result = Color.parseColor("#5f6aab");
                break;
            case Chapter9:
                result = Color.parseColor("#54ab93");
                break;
            default:
                result = Color.BLACK;
                break;
        }
        return result;
    }

    /**
     * Linear search over the flat node list; returns the first node with an equal uid, or null
     * when none matches.
     */
    public SSINode getNode(Long _uid) {
        SSINode result = null;
        for (SSINode currentNode : getNodes()) {
            if (currentNode.getUid().equals(_uid)) {
                result = currentNode;
                break;
            }
        }
        return result;
    }

    /**
     * Same linear search over the flat leaf list; returns null when no leaf has this uid.
     */
    public SSILeaf getLeaf(Long _uid) {
        SSILeaf result = null;
        for (SSILeaf currentLeaf : getLeaves()) {
            if (currentLeaf.getUid().equals(_uid)) {
                result = currentLeaf;
                break;
            }
        }
        return result;
    }

    /**
     * Searches the parent by the new node's pid among registered nodes only, so parents must be
     * inserted before their children. A node whose parent is not found is silently ignored and is
     * not registered.
     */
    public void insertNode(SSINode _newNode) {
        SSINode parentNode = null;
        for (SSINode currentNode : getNodes()) {
            if (currentNode.getUid().equals(_newNode.getPid())) {
                parentNode = currentNode;
                break;
            }
        }
        // Registration, tree back-reference and the parent's link happen only together, so the
        // flat list never holds an unattached node.
        if (parentNode != null) {
            getNodes().add(_newNode);
            _newNode.setTree(this);
            parentNode.insertNode(_newNode);
        }
    }

    /**
     * Same parent lookup as insertNode; leaves can hang only under registered nodes, and orphans
     * are dropped.
     */
    public void insertLeaf(SSILeaf _newLeaf) {
        SSINode parentNode = null;
        for (SSINode currentNode : getNodes()) {
            if (currentNode.getUid().equals(_newLeaf.getPid())) {
                parentNode = currentNode;
                break;
            }
        }
        if (parentNode != null) {
            parentNode.insertLeaf(_newLeaf);
            getLeaves().add(_newLeaf);
            _newLeaf.setTree(this);
        }
    }

    /**
     * Returns null when no root is set; otherwise the root's selectFirstLeaf decides the result.
     */
    public SSILeaf goFirst() {
        SSILeaf result = null;
        if (getRootNode() != null) {
            result = getRootNode().selectFirstLeaf();
        }
        return result;
    }

    /**
     * Returns null until a node has been loaded, for example by goToLeaf.
     */
    public SSILeaf goBack() {
        SSILeaf result = null;
        if (getLoadedNode() != null) {
            result = getLoadedNode().selectPreviousLeaf();
        }
        return result;
    }

    public SSILeaf goNext() {
        SSILeaf result = null;
        if (getLoadedNode() != null) {
            result = getLoadedNode().selectNextLeaf();
        }
        return result;
    }

    /**
     * Makes the leaf's parent the loaded node and the leaf its loaded leaf. If no leaf matches, or
     * the matching leaf's parent is not registered, it returns null and leaves the loaded state as
     * it was.
     */
    public SSILeaf goToLeaf(Long _uid) {
        SSILeaf result = null;
        for (SSILeaf currentLeaf : getLeaves()) {
            if (currentLeaf.getUid().equals(_uid)) {
                SSINode parentNode = getNode(currentLeaf.getPid());
                if (parentNode != null) {
                    setLoadedNode(parentNode);
                    parentNode.setLoadedLeaf(currentLeaf);
                    result = currentLeaf;
                    break;
                }
            }
        }
        return result;
    }

    public void printTree() {
        if (getRootNode() != null) {
            printNode(getRootNode(),"");
        }
    }

    /**
     * Depth-first print, four more spaces per level; a node's child nodes come before its leaves.
     */
    public void printNode(SSINode _node, String _margin) {
        System.out.println(_margin + _node.getTitle());
        for (SSINode childNode : _node.getNodes()) {
            printNode(childNode,_margin + "    ");
        }
        for (SSILeaf childLeaf : _node.getLeaves()) {
            printLeaf(childLeaf,_margin + "    ");
        }
    }

    public void printLeaf(SSILeaf _leaf, String _margin) {
        System.out.println(_margin + _leaf.getTitle());
    }

    public SSINode getRootNode() {
        return rootNode;
    }

    /**
     * Each call appends to nodes, so setting a root twice registers it twice.
     */
    public void setRootNode(SSINode rootNode) {
        this.rootNode = rootNode;
        getNodes().add(rootNode);
    }

    public String getCoursePath() {
        return coursePath;
    }

    public void setCoursePath(String coursePath) {
        this.coursePath = coursePath;
    }

    public SSINode getLoadedNode() {
        return loadedNode;
    }

    /**
     * Null when no node is loaded.
     */
    public SSILeaf getLoadedLeaf() {
        SSILeaf result = null;
        if (getLoadedNode() != null) {
            result = getLoadedNode().getLoadedLeaf();
        }
        return result;
    }

    /**
     * Leaf uids in insertion order, collected into a new list on each call.
     */
    public ArrayList<Long> getPageIds() {
        ArrayList<Long> result = new ArrayList<>();
        for (SSILeaf leaf : getLeaves()) {
            result.add(leaf.getUid());
        }
        return result;
    }

    public void setLoadedNode(SSINode loadedNode) {
        this.loadedNode = loadedNode;
    }

    public ArrayList<SSINode> getNodes() {
        return nodes;
    }

    /**
     * Replaces the list used by getNode and insertNode; the root is registered only if this list
     * already holds it.
     */
    public void setNodes(ArrayList<SSINode> nodes) {
        this.nodes = nodes;
    }

    public ArrayList<SSILeaf> getLeaves() {
        return leaves;
    }

    public void setLeaves(ArrayList<SSILeaf> leaves) {
        this.leaves = leaves;
    }

    public ArrayList<MenuEntry> getMenu() {
        return menu;
    }

    public void setMenu(ArrayList<MenuEntry> menu) {
        this.menu = menu;
    }

    /**
     * Position of a node among the root's children, modulo nine, used to pick its menu colour.
     */
    public enum NodeCounter {
        Chapter1(0),
        Chapter2(1),
        Chapter3(2),
        Chapter4(3),
        Chapter5(4),
        Chapter6(5),
        Chapter7(6),
        Chapter8(7),
        Chapter9(8);
        private int intValue;
        private NodeCounter(int _value) {
            intValue = _value;
        }
        public int rawValue() {
            return intValue;
        }
        /**
         * Maps 0 to 8 to Chapter1 to Chapter9 and any other value to null; buildMenu passes
         * counter % 9.
         */
        public static NodeCounter fromRaw(int _rawValue) {
            NodeCounter result;
            switch (_rawValue) {
                case 0:
                    result = Chapter1;
                    break;
                case 1:
                    result = Chapter2;
                    break;
                case 2:
                    result = Chapter3;
                    break;
                case 3:
                    result = Chapter4;
                    break;
                case 4:
                    result = Chapter5;
                    break;
                case 5:
                    result = Chapter6;
                    break;
                case 6:
                    result = Chapter7;
                    break;
                case 7:
                    result = Chapter8;
                    break;
                case 8:
                    result = Chapter9;
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }
    }
}
