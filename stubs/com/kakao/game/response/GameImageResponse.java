// Stand-in for the Kakao game SDK's answer com.kakao.game.response.GameImageResponse.
package com.kakao.game.response;

public class GameImageResponse {
    private final String imageUrl;

    public GameImageResponse(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
