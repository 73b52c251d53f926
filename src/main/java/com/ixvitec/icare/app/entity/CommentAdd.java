package com.ixvitec.icare.app.entity;

/**
 * The answer to adding a comment: code and message only.
 */
public class CommentAdd extends Result {
}
