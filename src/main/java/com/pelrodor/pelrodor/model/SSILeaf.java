package com.pelrodor.pelrodor.model;

/**
 * Class, which represents a Leaf (a course page) in a SSITree data structure.
 *
 */
public class SSILeaf {

    // Unique identifier
    private Long uid;
    // Parent identifier
    private Long pid;
    // Access level for leaf
    private Long accessLevel;
    // Title of leaf
    private String title;
    // Page path, relative to the course path
    private String uri;
    // SSITree, to which leaf belongs to
    private SSITree tree;
    // The next leaf with same pid
    private SSILeaf nextSibling;
    // The previous leaf with same pid
    private SSILeaf previousSibling;

    /**
     * Constructor
     * @param uid - unique identifier of leaf (Long)
     * @param pid - parent identifier of leaf (Long)
     * @param accessLevel - access level of leaf (long)
     * @param title - title of leaf (String)
     * @param uri - page path of leaf, relative to the course path (String)
     */
    public SSILeaf(Long uid,
                   Long pid,
                   Long accessLevel,
                   String title,
                   String uri) {

        this.uid = uid;
        this.pid = pid;
        this.accessLevel = accessLevel;
        this.title = title;
        this.uri = uri;
    }

    /**
     * Getter method for leaf's unique identifier
     * @return uid of leaf (Long)
     */
    public Long getUid() {
        return this.uid;
    }

    /**
     * Getter method for parent identifier
     * @return pid of leaf (long)
     */
    public Long getPid() {
        return this.pid;
    }

    /**
     * Getter method for access level of leaf
     * @return accessLevel (long)
     */
    public Long getAccessLevel() {
        return this.accessLevel;
    }

    /**
     * Getter method for Title of leaf.
     * @return title of the leaf (String)
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Getter method for page path of leaf
     * @return page path, relative to the course path (String)
     */
    public String getUri() {
        return this.uri;
    }

    /**
     * Setter method for new SSITree, the leaf belongs to
     * @param tree - new SSITree to assign leaf (SSITree)
     */
    public void setTree(SSITree tree) {
        this.tree = tree;
    }

    /**
     * Getter method for next sibling leaf
     * @return SSILeaf (pid is the same as the current leaf) (SSILeaf)
     */
    public SSILeaf getNextSibling() {
        return this.nextSibling;
    }

    /**
     * Setter method for new next sibling leaf
     * @param nextSibling - new link to next sibling leaf
     */
    public void setNextSibling(SSILeaf nextSibling) {
        this.nextSibling = nextSibling;
    }

    /**
     * Getter method for previous sibling leaf
     * @return SSILeaf (pid is the same as the current leaf) (SSILeaf)
     */
    public SSILeaf getPreviousSibling() {
        return this.previousSibling;
    }

    /**
     * Setter method for new previous sibling leaf
     * @param previousSibling - new link to previous sibling leaf
     */
    public void setPreviousSibling(SSILeaf previousSibling) {
        this.previousSibling = previousSibling;
    }
}
