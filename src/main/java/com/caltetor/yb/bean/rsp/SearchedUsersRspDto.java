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
     * Sorts the given list in place and returns it; null or empty input is returned unchanged. It
     * fills both sort keys first.
     */
    public List<SearchedUserRspDto> sort(List<SearchedUserRspDto> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return contacts;
        }
        for (SearchedUserRspDto c : contacts) {
            // A missing or empty nickname goes under "#" with a blank key and sorts last.
            if (c.getNickname() == null || c.getNickname().equals("")) {
                c.setNameHeadLetter("#");
                c.setNameWholeLetter(" ");
                continue;
            }
            String letter = StringUtils.getHeadChar(c.getNickname());
            String nameWhole = StringUtils.getPingYin(c.getNickname());
            // Only A to Z heads get their own group. Digit heads keep their full key; any other
            // head gets a blank key.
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

            String go = lhs.getNameWholeLetter().toLowerCase();
            String come = rhs.getNameWholeLetter().toLowerCase();

            for (int i = 0; i < go.length(); i++) {
                char chars_go = go.charAt(i);
                if (i >= come.length()) {
                    return 1;
                }
                char chars_come = come.charAt(i);
                if (chars_go != chars_come) {
                    if (Character.toString(chars_go).equals(" ")) {
                        return 1;
                    } else if (Character.toString(chars_come).equals(" ")) {
                        return -1;
                    } else {
                        if(Character.toString(chars_go).matches("[0-9]") && !Character.toString(chars_come).matches("[0-9]")) {
                            return 1;
                        } else if(Character.toString(chars_come).matches("[0-9]") && !Character.toString(chars_go).matches("[0-9]")) {
                            return -1;
                        }
                        return chars_go - chars_come;
                    }
                }
            }
            return go.length() - come.length();
        }

    }
}
