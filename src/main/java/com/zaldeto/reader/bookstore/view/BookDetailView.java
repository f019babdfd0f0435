/*
 * Callbacks a book-detail screen implements so another class can hand it each piece of data as it
 * arrives: score, comment count, introduction, free period, related books, review comments and
 * subjects, each through its own method. Nothing in the interface fixes an order among these
 * calls, and showMessage carries text for the user.
 */
package com.zaldeto.reader.bookstore.view;

import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.mapping.bookdetail.FreeInfo;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;

import java.util.List;

/**
 * 书籍简介
 */

public interface BookDetailView {



    void setScore(double score);//设置评分

    void showCommentCount(int count);//书评数

    void showIntroduction(BookIntroduction introduction);

    void showFreeInfo(FreeInfo freeInfo);//显示限时免费

    void showRelatedBooks(RelatedBookWrap books);//相关书籍

    void showReviewComments(BookReviewCommentWrap comments);//显示评论列表

    void showMessage(String msg);

    void showRelatedSubjects(List<RelatedSubjectBookWrap> wrapList);//专题

    /**
     * showLoading, showContent, showNoData and showNetworkError each switch the page to one state.
     */
    void showContent();

    void showNoData();

    void showNetworkError();

    /**
     * Takes no argument, so the implementation has to work out the discount state from data it
     * already holds.
     */
    void updateDiscountTag();

    void showLoading();
}
