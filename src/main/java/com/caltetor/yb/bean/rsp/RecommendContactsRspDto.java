package com.caltetor.yb.bean.rsp;

import com.caltetor.base.bean.BasePageDto;
import com.caltetor.yb.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendContactsRspDto extends BasePageDto {
    private static final long serialVersionUID = 1L;
    private List<RecommendContactRspDto> users;

    public List<RecommendContactRspDto> getUsers() {
        return users;
    }
    public void setUsers(List<RecommendContactRspDto> users) {
        this.users = users;
    }
    /**
     * Sorts the given list in place and returns the same list; null or empty input is returned as
     * is. Each contact first gets a head letter and a whole-name letter string, which the
     * comparator needs.
     */
    public List<RecommendContactRspDto> sort(List<RecommendContactRspDto> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return contacts;
        }
        for (RecommendContactRspDto c : contacts) {
            // Contacts with no nickname go under "#" with a blank sort key, so they end up after
            // every named contact.
            if (c.getNickname() == null || c.getNickname().equals("")) {
                c.setNameHeadLetter("#");
                c.setNameWholeLetter(" ");
                continue;
            }
            String letter = StringUtils.getHeadChar(c.getNickname());
            String nameWhole = StringUtils.getPinyin(c.getNickname());
            // Only an upper-case A to Z head letter gets its own group; digits and everything else
            // fall under "#".
            if (letter.matches("[A-Z]")) {
                c.setNameHeadLetter(letter);
                c.setNameWholeLetter(nameWhole);
            } else {
                // A digit head keeps its full letter string so digit names still order among
                // themselves; other heads get a blank key and sort last.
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
     * Orders by the lower-cased whole-name string, one character at a time: letters ascend, a
     * digit ranks after any letter, digits ascend among themselves, and a space ranks after
     * everything. Assumes the sort keys are non-null, which sort sets before it runs.
     */
    private class PinyinComparator implements Comparator<RecommendContactRspDto> {

        @Override
        public int compare(RecommendContactRspDto lhs, RecommendContactRspDto rhs) {

            String left = lhs.getNameWholeLetter().toLowerCase();
            String right = rhs.getNameWholeLetter().toLowerCase();

            for (int i = 0; i < left.length(); i++) {
                char leftChar = left.charAt(i);
                // A longer left key that matches the right one as a prefix sorts after it, e.g.
                // "abc" after "ab".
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
                        if(Character.toString(leftChar).matches("[0-9]") && !Character.toString(rightChar).matches("[0-9]")) {
                            return 1;
                        } else if(Character.toString(rightChar).matches("[0-9]") && !Character.toString(leftChar).matches("[0-9]")) {
                            return -1;
                        }
                        return leftChar - rightChar;
                    }
                }
            }
            // Also reached when the left key is a prefix of the right, so "ab" against "abc" is
            // negative, and equal keys give 0.
            return left.length() - right.length();
        }

    }
}
