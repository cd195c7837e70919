package com.ixneren.facedetection;

/* synthetic */ class CreateFaceDbService$1 {
}
