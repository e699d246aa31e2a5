/*
 * Holds a list of searched users and can sort a list by name. sort first derives a head letter and
 * a whole-name key for each entry from its nickname via StringUtils, then sorts with
 * PinyinComparator, which reads only those keys. The keys must be set before any comparison, so
 * the comparator is used only from sort.
 */
package com.caltetor.yb.bean.rsp;

import com.caltetor.yb.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchedUsersRspDto {
    private List<SearchedUserRspDto> users;

    public List<SearchedUserRspDto> getUsers() {
        return users;
    }
    public void setUsers(List<SearchedUserRspDto> users) {
        this.users = users;
    }
    /**
     * Sorts the list in place and returns that same list; null or empty input is returned
     * unchanged.
     */
    public List<SearchedUserRspDto> sort(List<SearchedUserRspDto> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return contacts;
        }
        for (SearchedUserRspDto c : contacts) {
            // An entry with no nickname is grouped under "#" with a single-space key, which the
            // comparator ranks after any letter or digit.
            if (c.getNickname() == null || c.getNickname().equals("")) {
                c.setNameHeadLetter("#");
                c.setNameWholeLetter(" ");
                continue;
            }
            String letter = StringUtils.getHeadChar(c.getNickname());
            String nameWhole = StringUtils.getPinyin(c.getNickname());
            if (letter.matches("[A-Z]")) {
                c.setNameHeadLetter(letter);
                c.setNameWholeLetter(nameWhole);
            } else {
                if (letter.matches("[0-9]")) {
                    c.setNameWholeLetter(nameWhole);
                } else {
                    c.setNameWholeLetter(" ");
                }
                c.setNameHeadLetter("#");
            }
        }
        Collections.sort(contacts, new PinyinComparator());
        return contacts;
    }

    /**
     * Compares the lower-cased keys character by character. Letters come first, then digits, then
     * spaces. A key that is a strict prefix of the other sorts before it.
     */
    private class PinyinComparator implements Comparator<SearchedUserRspDto> {

        @Override
        public int compare(SearchedUserRspDto lhs, SearchedUserRspDto rhs) {

            String left = lhs.getNameWholeLetter().toLowerCase();
            String right = rhs.getNameWholeLetter().toLowerCase();

            for (int i = 0; i < left.length(); i++) {
                char leftChar = left.charAt(i);
                // Left is longer than right after a shared prefix, so left sorts later.
                if (i >= right.length()) {
                    return 1;
                }
                char rightChar = right.charAt(i);
                if (leftChar != rightChar) {
                    if (Character.toString(leftChar).equals(" ")) {
                        return 1;
                    } else if (Character.toString(rightChar).equals(" ")) {
                        return -1;
                    } else {
                        // Example: "li" against "2b". 'l' and '2' differ and only the right one is
                        // a digit, so the result is -1 and "li" comes first.
                        if(Character.toString(leftChar).matches("[0-9]") && !Character.toString(rightChar).matches("[0-9]")) {
                            return 1;
                        } else if(Character.toString(rightChar).matches("[0-9]") && !Character.toString(leftChar).matches("[0-9]")) {
                            return -1;
                        }
                        return leftChar - rightChar;
                    }
                }
            }
            return left.length() - right.length();
        }

    }
}
