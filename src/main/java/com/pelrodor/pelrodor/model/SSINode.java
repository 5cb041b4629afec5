package com.pelrodor.pelrodor.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class, which represents a Node in a SSITree data structure.
 *
 */
public class SSINode {

    // Unique identifier
    private Long uid;
    // Parent identifier
    private Long pid;
    // Access level for node
    private Long accessLevel;
    // Title of node
    private String title;
    // isRoot flag
    private Boolean isRoot = false;
    // SSITree, to which node belongs to
    private SSITree tree;
    // The next node with same pid
    private SSINode nextSibling;
    // The previous node with same pid
    private SSINode previousSibling;
    // Currently loaded leaf object
    private SSILeaf loadedLeaf;
    // Nodes in next level
    private ArrayList<SSINode> nodes;
    // Leaves on current level
    private ArrayList<SSILeaf> leaves;

    /**
     * Constructor
     * @param uid - unique identifier of node (Long)
     * @param pid - parent identifier of node (Long)
     * @param accessLevel - access level of node (long)
     * @param title - title of node (String)
     */
    public SSINode(Long uid,
                   Long pid,
                   Long accessLevel,
                   String title) {

        // Both child lists start empty and non-null. Sibling links, tree and loaded leaf start
        // null until insertion or selection sets them.
        this.uid = uid;
        this.pid = pid;
        this.accessLevel = accessLevel;
        this.title = title;
        this.nodes = new ArrayList<SSINode>();
        this.leaves = new ArrayList<SSILeaf>();
    }

    /**
     * Method, which looks, if a child SSINode with a specific uID exists. If multiple nodes with the same uID exist, the first found node is returned.
     * @param _uid - uID of the SSINode to return (Long)
     * @return child node with specific uID (SSINode)
     */
    public SSINode getNode(Long _uid){

        // Linear scan in insertion order that returns the first match. Every child needs a
        // non-null uid, since equals is called on it.
        Iterator<SSINode> iterator = this.getNodes().iterator();
        while(iterator.hasNext()){
            SSINode node = iterator.next();
            if(node.getUid().equals(_uid)) return node;
        }
        return null;
    }

    /**
     * Method, which looks, if a SSILeaf with a specific uID exists on this level. If multiple leaves with the same uID exist, the first found leaf is returned.
     * @param _uid - uID of the SSILeaf to return (Long)
     * @return leaf with specific uID on this level (SSILeaf)
     */
    public SSILeaf getLeaf(Long _uid){

        // Same rule as getNode: first match in list order, and every leaf needs a non-null uid.
        for(SSILeaf leaf:this.getLeaves()){
            if(leaf.getUid().equals(_uid)) return leaf;
        }
        return null;
    }

    /**
     * Method, which returns the first node of current level. It also sets
     * the tree's loadedNode to the first node of current level (See also SSITree's
     * loadedNode attribute).
     * @return first node of current level  (SSINode)
     */
    public SSINode selectFirstNode(){

        // Nodes available at present level (true) OR not (false)
        if(!this.getNodes().isEmpty()){

            // The first node is the one with no previous sibling, not simply index 0. With
            // insertNode alone both coincide. Returns null if no child qualifies.
            for(SSINode node:this.getNodes()){
                // First node has no previous sibling
                if(node.getPreviousSibling() == null){
                    // tree object available (true) OR not (false)
                    if(this.getTree() != null) this.getTree().setLoadedNode(node);
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Method, which returns the last node of current level. It also sets
     * the tree's loadedNode to the last node of current level (See also SSITree's
     * loadedNode attribute).
     * @return last node of current level (SSINode)
     */
    public SSINode selectLastNode(){

        // Nodes available at present level (true) OR not (false)
        if(!this.getNodes().isEmpty()){

            // The last node is the one with no next sibling. Returns null if no child qualifies.
            for(SSINode node:this.getNodes()){
                // Last node has no next sibling
                if(node.getNextSibling() == null){
                    // tree object available (true) OR not (false)
                    if(this.getTree() != null) this.getTree().setLoadedNode(node);
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Method, which returns the first SSILeaf in current level. It also sets
     * the tree's loadedNode to the node, containing the first leaf of this level (See also SSITree's
     * loadedNode attribute). Once a leaf is selected, then loadedLeaf of the node is set
     * to the returned value (see also loadedLeaf attribute).
     * @return first leaf of current level  (SSILeaf)
     */
    public SSILeaf selectFirstLeaf(){

        SSILeaf leaf;

        // SSILeaf, which has no previous sibling
        if(!this.getLeaves().isEmpty()){

            // Leaves take precedence. When this level has any leaf, child nodes are never
            // searched, even if the leaf search finds nothing.
            for(SSILeaf _leaf:this.getLeaves()){

                // Leaf object has no previous sibling (true) OR not (false)
                if(_leaf.getPreviousSibling() == null){
                    // The tree's loaded node and this node's loaded leaf are recorded only when
                    // the node belongs to a tree. Without one, the leaf is returned but not
                    // remembered, so a later selectNextLeaf returns null.
                    leaf = _leaf;
                    // tree object available (true) OR not (false)
                    if(this.getTree() != null){
                        this.getTree().setLoadedNode(this);
                        this.setLoadedLeaf(leaf);
                    }
                    return leaf;
                }
            }
        }
        // No leaves on this level: descend into the first child node
        else if(!this.getNodes().isEmpty()){
            // Get first node in sibling nodes
            SSINode node = this.selectFirstNode();
            // Node found (true) OR not (false)
            if(node != null) { return node.selectFirstLeaf(); }
        }
        // Reached when there are neither leaves nor child nodes, or when no entry has an empty
        // previous link.
        return null;
    }

    /**
     * Method, which returns the last SSILeaf in current level. It also sets
     * the tree's loadedNode to the node, containing the last leaf of this level (See also SSITree's
     * loadedNode attribute). Once a leaf is selected, then loadedLeaf of the node is set
     * to the returned value (see also loadedLeaf attribute).
     * @return last leaf of current level  (SSILeaf)
     */
    public SSILeaf selectLastLeaf(){

        SSILeaf leaf;

        // SSILeaf, which has no next sibling
        if(!this.getLeaves().isEmpty()){

            // Mirror of selectFirstLeaf: the last leaf is the one without a next sibling, and
            // leaves again take precedence over child nodes.
            for(SSILeaf _leaf:this.getLeaves()){
                // Leaf object has no next sibling (true) OR not (false)
                if(_leaf.getNextSibling() == null){
                    leaf = _leaf;
                    // tree object available (true) OR not (false)
                    if(this.getTree() != null){
                        this.getTree().setLoadedNode(this);
                        this.setLoadedLeaf(leaf);
                    }
                    return leaf;
                }
            }
        }
        // No leaves on this level: descend into the last child node
        else if(!this.getNodes().isEmpty()){
            // Get last node in sibling nodes
            SSINode node = this.selectLastNode();
            // Node found (true) OR not (false)
            if(node != null) { return node.selectLastLeaf(); }
        }
        return null;
    }

    /**
     * Method, which adds a leaf to the current level. If leaf have siblings,
     * then they are looked up and siblings are set accordingly.
     * @param _leaf - SSILeaf to insert into current level  (SSILeaf)
     */
    public void insertLeaf(SSILeaf _leaf){

        // Leaves available on current level (true) OR not (false)
        if(!this.getLeaves().isEmpty()){

            // Looked up before the new leaf is added, so the old last leaf is the one linked. As a
            // side effect, with a tree set, this moves the tree's loaded node to this node and the
            // loaded leaf to the old last leaf.
            SSILeaf leaf = this.selectLastLeaf();

            if(leaf != null){
                leaf.setNextSibling(_leaf);
                _leaf.setPreviousSibling(leaf);
            }
        }
        // Added after linking, so the new leaf is now the only one on this level without a next
        // sibling.
        this.getLeaves().add(_leaf);
    }

    /**
     * Method, which adds a Node to the current level. If nodes have siblings,
     * then they are looked up and siblings are set accordingly.
     * @param _node - SSINode to insert into current level (SSINode)
     */
    public void insertNode(SSINode _node){

        // Nodes available on current level (true) OR not (false)
        if(!this.getNodes().isEmpty()){

            // With a tree set, selectLastNode also moves the tree's loaded node to the old last
            // child as a side effect.
            SSINode previousNode = this.selectLastNode();

            if(previousNode != null){
                previousNode.setNextSibling(_node);
                _node.setPreviousSibling(previousNode);
            }
        }
        // Neither insert method sets the tree, pid or any parent link on the inserted object; the
        // caller must do that.
        this.nodes.add(_node);
    }

    /**
     * Method, which returns the next SSILeaf of current level sibling (See also SSITree's
     * loadedNode attribute). Once a leaf is selected, then loadedLeaf of the node is set
     * to the returned value (see also loadedLeaf attribute).
     * @return next leaf (SSILeaf)
     */
    public SSILeaf selectNextLeaf(){

        SSILeaf currentLeaf;
        SSILeaf nextLeaf;

        // Works only after a select call has set the loaded leaf. Otherwise it returns null even
        // if leaves exist.
        if(this.getLoadedLeaf() != null){

            currentLeaf = this.getLoadedLeaf();

            nextLeaf = currentLeaf.getNextSibling();
            // Next sibling available (true) OR not (false)
            if(nextLeaf != null){
                // Only this node's loaded leaf moves; the tree's loaded node stays on this node.
                this.setLoadedLeaf(nextLeaf);
                return nextLeaf;
            }
            // Next sibling node available (true) OR not (false)
            else if(this.getNextSibling() != null){
                // Crosses to the next sibling node, whose selectFirstLeaf records the new loaded
                // node and may descend into its children when it has no leaves. It never climbs to
                // a parent's sibling, so past the last node of a level the result is null.
                return this.getNextSibling().selectFirstLeaf();
            }
        }
        return null;
    }

    /**
     * Method, which returns the previous SSILeaf of current level sibling (See also SSITree's
     * loadedNode attribute). Once a leaf is selected, then loadedLeaf of the node is set
     * to the returned value (see also loadedLeaf attribute).
     * @return previous leaf (SSILeaf)
     */
    public SSILeaf selectPreviousLeaf(){

        SSILeaf currentLeaf;
        SSILeaf previousLeaf;

        if(this.getLoadedLeaf() != null){

            currentLeaf = this.getLoadedLeaf();

            previousLeaf = currentLeaf.getPreviousSibling();
            // Previous sibling available (true) OR not (false)
            if(previousLeaf != null){
                // Only this node's loaded leaf moves; the tree's loaded node stays on this node.
                this.setLoadedLeaf(previousLeaf);
                return previousLeaf;
            }
            // Previous sibling node available (true) OR not (false)
            else if(this.getPreviousSibling() != null){
                // Mirror of selectNextLeaf: it moves to the last leaf of the previous sibling node
                // and never climbs to the parent's level.
                return this.getPreviousSibling().selectLastLeaf();
            }
        }
        return null;
    }

    /**
     * Getter method for node's unique identifier
     * @return uid of node (Long)
     */
    public Long getUid() {
        return this.uid;
    }

    /**
     * Setter method for unique identifier, when a new node has to be created
     * @param uid - new uid of node (Long)
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * Getter method for parent identifier
     * @return pid of node (long)
     */
    public Long getPid() {
        return this.pid;
    }

    /**
     * Setter method for new parent identifier of node
     * @param pid - new pid of node (Long)
     */
    public void setPid(Long pid) {
        this.pid = pid;
    }

    /**
     * Getter method for access level of node
     * @return accessLevel (long)
     */
    public Long getAccessLevel() {
        return this.accessLevel;
    }

    /**
     * Setter method for access level of node
     * @param accessLevel - new accessLevel (long)
     */
    public void setAccessLevel(Long accessLevel) {
        this.accessLevel = accessLevel;
    }

    /**
     * Getter method for Title of node.
     * @return title of the node (String)
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Setter method for Title of node.
     * @param title - new title of node (String)
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter method for SSITree object, the node belongs to
     * @return SSITree, the node belongs to (SSITree)
     */
    public SSITree getTree() {
        return this.tree;
    }

    /**
     * Setter method for new SSITree, the node belongs to
     * @param tree - new SSITree to assign node (SSITree)
     */
    public void setTree(SSITree tree) {
        this.tree = tree;
    }

    /**
     * Getter method for next sibling node
     * @return SSINode (pid is the same as the current node) (SSINode)
     */
    public SSINode getNextSibling() {
        return this.nextSibling;
    }

    /**
     * Setter method for new next sibling node
     * @param nextSibling - new link to next sibling node
     */
    public void setNextSibling(SSINode nextSibling) {  this.nextSibling = nextSibling;  }

    /**
     * Getter method for previous sibling node
     * @return SSINode (pid is the same as the current node) (SSINode)
     */
    public SSINode getPreviousSibling() {
        return this.previousSibling;
    }

    /**
     * Setter method for new previous sibling node
     * @param previousSibling - new link to previous sibling node
     */
    public void setPreviousSibling(SSINode previousSibling) {
        this.previousSibling = previousSibling;
    }

    /**
     * Getter method for currently opened SSILeaf
     * @return SSILeaf, opened by user (SSILeaf)
     */
    public SSILeaf getLoadedLeaf() {
        return this.loadedLeaf;
    }

    /**
     * Setter method for new currently opened leaf.
     * @param loadedLeaf - new loaded leaf (SSILeaf)
     */
    public void setLoadedLeaf(SSILeaf loadedLeaf){
        this.loadedLeaf = loadedLeaf;
    }

    /**
     * Getter method for Nodes of this level
     * @return nodes listed in level (ArrayList<SSINode>)
     */
    public ArrayList<SSINode> getNodes() {
        return this.nodes;
    }


    /**
     * Setter method for replacing array of nodes in level
     * @param nodes - new listed nodes on level (ArrayList<SSINode>)
     */
    public void setNodes(ArrayList<SSINode> nodes) {
        // Replacing the list does not relink siblings. First and last selection follow the sibling
        // links, not the list order.
        this.nodes = nodes;
    }

    /**
     * Getter method for Leaves of this level
     * @return leaves listed in level (ArrayList<SSILeaf>)
     */
    public ArrayList<SSILeaf> getLeaves() {
        return leaves;
    }

    /**
     * Setter method for replacing array of leaves in level
     * @param leaves - new listed leaves on level (ArrayList<SSILeaf>)
     */
    public void setLeaves(ArrayList<SSILeaf> leaves) {
        // As with setNodes, sibling links of the new leaves are kept as they are.
        this.leaves = leaves;
    }

    /**
     * Getter method for isRoot flag
     * @return flag, which defines if this node is the Root flag (Boolean)
     */
    public Boolean getIsRoot() {
        // Defaults to false; this class otherwise only passes the value through.
        return this.isRoot;
    }

    /**
     * Setter method for isRoot flag
     * @param isRoot - new isRoot flag (Boolean)
     */
    public void setIsRoot(Boolean isRoot) {
        this.isRoot = isRoot;
    }
}
