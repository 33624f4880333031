/*
 * Wraps a JSON list of users; Receiver passes it unchanged to MessageDto.setMembersData.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import java.util.List;

public class UsersDataDto implements JsonDto {
    private List<UserDto> usersData;

    public List<UserDto> getUsersData() {
        return usersData;
    }

    public void setUsersData(List<UserDto> usersData) {
        this.usersData = usersData;
    }
}
